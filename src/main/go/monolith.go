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
}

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

func (m *RadixMonolith) SetListenPort(a int) {
	m.mu.Lock()
	defer m.mu.Unlock()
	m.port = a
}

func (m *RadixMonolith) SetStaticPeer(a string) {
	m.mu.Lock()
	defer m.mu.Unlock()
	m.static = a
	m.dial(a, "")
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
	b, _ := json.Marshal(list)
	return string(b)
}

func (m *RadixMonolith) HostAddrs() string            { return "[]" }
func (m *RadixMonolith) SetInterfacesString(a string) {}
func (m *RadixMonolith) SetMulticastEnabled(a bool)   {}
