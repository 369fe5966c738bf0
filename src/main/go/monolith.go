package pelnevel

import (
	"bufio"
	"crypto/ed25519"
	"encoding/hex"
	"encoding/json"
	"fmt"
	"io"
	"log"
	"net"
	"net/http"
	"os"
	"path/filepath"
	"strings"
	"sync"
	"time"

	"golang.org/x/net/ipv4"
	"pelnevel/stubs/homeserver"
)

// RadixMonolith holds a node's settings; its methods run the node.
type RadixMonolith struct {
	StorageDirectory         string
	CacheDirectory           string
	StorageConnString        string
	HomeServer               string
	IDServer                 string
	TestNet                  bool
	MinOffSrvProtocol        string
	CacheStoreEndpoint       string
	OffSrvLimit              int
	KvNodeCount              int
	ForbitIDServer           bool
	ForbitCacheStoreEndpoint bool

	mu        sync.Mutex
	port      int
	static    string
	overrides map[string]string // peer key -> address
	run       *run              // nil while stopped
	ifaces    string
	multicast bool
	mcast     chan struct{} // closed to end discovery; nil while it is off
}

// group is where nodes announce "<key> <listen port>" to each other.
const group = "239.255.80.80:8780"

// run is what one start of the node holds until its stop.
type run struct {
	key   string // public key in hex
	ln    net.Listener
	srv   *http.Server
	url   string
	links map[string]net.Conn // peer key -> link
}

// loadKey reads the node's key from dir, creating it there on first use; with no dir it is held in memory only.
func loadKey(dir string) (ed25519.PrivateKey, error) {
	path := filepath.Join(dir, "node.key")
	if dir != "" {
		b, err := os.ReadFile(path)
		if err == nil && len(b) != ed25519.PrivateKeySize {
			err = fmt.Errorf("%s: not an ed25519 key", path)
		}
		if !os.IsNotExist(err) {
			return b, err
		}
	}
	_, key, err := ed25519.GenerateKey(nil)
	if err == nil && dir != "" {
		if err = os.MkdirAll(dir, 0o700); err == nil {
			err = os.WriteFile(path, key, 0o600)
		}
	}
	return key, err
}

func (m *RadixMonolith) Start() {
	m.mu.Lock()
	defer m.mu.Unlock()
	if m.run != nil {
		return
	}
	if err := m.start(); err != nil {
		log.Print("pelnevel: start: ", err)
	}
}

func (m *RadixMonolith) start() error {
	key, err := loadKey(m.StorageDirectory)
	if err != nil {
		return err
	}
	ln, err := net.Listen("tcp", fmt.Sprint(":", m.port))
	if err != nil {
		return err
	}
	hl, err := net.Listen("tcp", "127.0.0.1:0")
	if err != nil {
		ln.Close()
		return err
	}
	r := &run{key: hex.EncodeToString(key.Public().(ed25519.PublicKey)), ln: ln, url: "http://" + hl.Addr().String(),
		links: map[string]net.Conn{}}
	r.srv = &http.Server{Handler: homeserver.Handler(m.HomeServer, r.key)}
	go r.srv.Serve(hl)
	go func() {
		for {
			c, err := ln.Accept()
			if err != nil {
				return
			}
			go m.link(r, c, "")
		}
	}()
	m.run = r
	m.discover()
	m.dial(m.static, "")
	for key, addr := range m.overrides {
		m.dial(addr, key)
	}
	return nil
}

// dial links to addr in the background while running; with want set, the link is kept only when the
// peer's key is want. Called with m.mu held.
func (m *RadixMonolith) dial(addr, want string) {
	r := m.run
	if addr == "" || r == nil {
		return
	}
	go func() {
		c, err := net.DialTimeout("tcp", addr, 5*time.Second)
		if err != nil {
			log.Print("pelnevel: ", err)
			return
		}
		m.link(r, c, want)
	}()
}

// link exchanges keys over c and holds it as the link to the peer's key until it ends.
func (m *RadixMonolith) link(r *run, c net.Conn, want string) {
	defer c.Close()
	fmt.Fprintln(c, r.key)
	in := bufio.NewReader(c)
	line, err := in.ReadString('\n')
	key := strings.TrimSpace(line)
	if err != nil || want != "" && key != want {
		return
	}
	m.mu.Lock()
	ok := m.run == r && r.links[key] == nil
	if ok {
		r.links[key] = c
	}
	m.mu.Unlock()
	if !ok {
		return
	}
	io.Copy(io.Discard, in)
	m.mu.Lock()
	if r.links[key] == c {
		delete(r.links, key)
	}
	m.mu.Unlock()
}

func (m *RadixMonolith) Stop() {
	m.mu.Lock()
	defer m.mu.Unlock()
	if r := m.run; r != nil {
		m.run = nil
		m.discover()
		r.ln.Close()
		r.srv.Close()
		for _, c := range r.links {
			c.Close()
		}
	}
}

func (m *RadixMonolith) Running() bool {
	m.mu.Lock()
	defer m.mu.Unlock()
	return m.run != nil
}

func (m *RadixMonolith) BaseURL() string {
	m.mu.Lock()
	defer m.mu.Unlock()
	if m.run == nil {
		return ""
	}
	return m.run.url
}

func (m *RadixMonolith) ListenPort() int {
	m.mu.Lock()
	defer m.mu.Unlock()
	if m.run == nil {
		return m.port
	}
	return m.run.ln.Addr().(*net.TCPAddr).Port
}

func (m *RadixMonolith) SetListenPort(port int) {
	m.mu.Lock()
	defer m.mu.Unlock()
	m.port = port
}

func (m *RadixMonolith) SetStaticPeer(peer string) {
	m.mu.Lock()
	defer m.mu.Unlock()
	m.static = peer
	m.dial(peer, "")
}

func (m *RadixMonolith) OverrideConnString(peerPubKey, addr string) {
	m.mu.Lock()
	defer m.mu.Unlock()
	if m.overrides == nil {
		m.overrides = map[string]string{}
	}
	m.overrides[peerPubKey] = addr
	m.dial(addr, peerPubKey)
}

func (m *RadixMonolith) PeerCount() int {
	m.mu.Lock()
	defer m.mu.Unlock()
	if m.run == nil {
		return 0
	}
	return len(m.run.links)
}

// Connections lists the live links as a JSON array of {"key", "addr"}.
func (m *RadixMonolith) Connections() string {
	m.mu.Lock()
	defer m.mu.Unlock()
	list := []map[string]string{}
	if m.run != nil {
		for key, c := range m.run.links {
			list = append(list, map[string]string{"key": key, "addr": c.RemoteAddr().String()})
		}
	}
	return jsonString(list)
}

func jsonString(v any) string {
	b, _ := json.Marshal(v)
	return string(b)
}

// HostAddrs lists the IP addresses of the discovery interfaces as a JSON array.
func (m *RadixMonolith) HostAddrs() string {
	m.mu.Lock()
	defer m.mu.Unlock()
	list := []string{}
	for _, ifi := range m.interfaces() {
		addrs, _ := ifi.Addrs()
		for _, a := range addrs {
			list = append(list, a.(*net.IPNet).IP.String())
		}
	}
	return jsonString(list)
}

func (m *RadixMonolith) SetInterfacesString(interfaces string) {
	m.mu.Lock()
	defer m.mu.Unlock()
	m.ifaces = interfaces
}

// interfaces are those named by SetInterfacesString, or with none named every one that is up.
func (m *RadixMonolith) interfaces() (list []net.Interface) {
	if m.ifaces == "" {
		all, _ := net.Interfaces()
		for _, ifi := range all {
			if ifi.Flags&net.FlagUp != 0 {
				list = append(list, ifi)
			}
		}
		return list
	}
	for _, name := range strings.Split(m.ifaces, ",") {
		if ifi, err := net.InterfaceByName(strings.TrimSpace(name)); err != nil {
			log.Print("pelnevel: interface ", name, ": ", err)
		} else {
			list = append(list, *ifi)
		}
	}
	return list
}

func (m *RadixMonolith) SetMulticastEnabled(enabled bool) {
	m.mu.Lock()
	defer m.mu.Unlock()
	m.multicast = enabled
	m.discover()
}

// discover starts or ends discovery to match the multicast setting while running. Called with m.mu held.
func (m *RadixMonolith) discover() {
	if m.mcast != nil {
		close(m.mcast)
		m.mcast = nil
	}
	if m.multicast && m.run != nil {
		m.mcast = make(chan struct{})
		go m.announce(m.run, m.interfaces(), m.mcast)
	}
}

// announce sends the node's key and port to the group on each interface once a second, and dials the
// nodes it hears, until done is closed.
func (m *RadixMonolith) announce(r *run, ifaces []net.Interface, done chan struct{}) {
	to, _ := net.ResolveUDPAddr("udp4", group)
	c, err := net.ListenPacket("udp4", group)
	if err != nil {
		log.Print("pelnevel: discovery: ", err)
		return
	}
	defer c.Close()
	p := ipv4.NewPacketConn(c)
	p.SetMulticastTTL(1)
	for _, ifi := range ifaces {
		if err := p.JoinGroup(&ifi, to); err != nil {
			log.Print("pelnevel: discovery on ", ifi.Name, ": ", err)
		}
	}
	go func() {
		buf := make([]byte, 128)
		for {
			n, _, from, err := p.ReadFrom(buf)
			if err != nil {
				return
			}
			var key string
			var port int
			if _, err := fmt.Sscan(string(buf[:n]), &key, &port); err == nil {
				m.heard(r, key, net.JoinHostPort(from.(*net.UDPAddr).IP.String(), fmt.Sprint(port)))
			}
		}
	}()
	msg := []byte(fmt.Sprint(r.key, " ", r.ln.Addr().(*net.TCPAddr).Port))
	tick := time.NewTicker(time.Second)
	defer tick.Stop()
	for {
		for _, ifi := range ifaces {
			p.WriteTo(msg, &ipv4.ControlMessage{IfIndex: ifi.Index}, to)
		}
		select {
		case <-done:
			return
		case <-tick.C:
		}
	}
}

// heard dials a node that announced key at addr, unless it is this node or already linked. Of two nodes
// only the one with the smaller key dials, as two links dialled at once would each close the other.
func (m *RadixMonolith) heard(r *run, key, addr string) {
	m.mu.Lock()
	defer m.mu.Unlock()
	if m.run != r || key <= r.key || r.links[key] != nil {
		return
	}
	if m.overrides[key] != "" {
		addr = m.overrides[key]
	}
	m.dial(addr, key)
}
